package com.milavex.oss

/**
 * Where uploads go: the STS server that hands out temporary credentials, the OSS endpoint and
 * the bucket. Set them before OSSManager creates its client (tests and the start command point
 * them at the local backend).
 */
object OssConfig {
    @JvmField var STS_SERVER_URL = ""
    @JvmField var OSS_ENDPOINT = ""
    @JvmField var BUCKET_NAME = "milavex"
}
