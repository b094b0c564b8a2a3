package com.milavex.module.myself.entity

import java.io.Serializable

/**
 * 银行列表（a/money/listBank）的一项；getBankList 没有调用方，没有读取的字段
 */
class BankItem : Serializable
