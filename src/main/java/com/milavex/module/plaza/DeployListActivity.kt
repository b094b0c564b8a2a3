/*
 * Fetches a map of category keys to DeployInfoData lists from PlazaService and shows the labels of
 * the non-empty, known categories as floating text in SkyTextView. Tapping a label opens
 * DeployActivity with that category's list as JSON. initData fills DeployDatas and DeployKey
 * inside the network callback. onClick reads them, mapping the tapped label back to its key
 * through defaultloy. Before the response arrives DeployDatas is empty, so a tap starts nothing.
 */
package com.milavex.module.plaza

import android.os.Bundle
import android.util.Log
import com.lxj.androidktx.core.toJson
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.milavex.R
import com.milavex.bean.plaza.DeployInfoData
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.widget.SkyTextView

class DeployListActivity:BaseActivity(),SkyTextView.OnClickListen {
    lateinit var skyVIew: SkyTextView
    private val TAG = "DeployFragment"

    /**
     * Maps each category key to the server's list for it. It is replaced as a whole only when the
     * response map is non-null and non-empty; otherwise the earlier contents stay.
     */
    private val DeployDatas= HashMap<String,List<DeployInfoData>>()
    /**
     * 当前显示类型
     */
    private val DeployKey= HashMap<String,String>()

    companion object {
        // Fixed set of category keys and their labels. A key the server returns that is missing
        // here is never shown. onClick finds a key by its label, so each label must stay unique.
        private val defaultloy = HashMap<String,String>().apply {
            put("doctor","医生")
            put("teacher","教师")
            put("peers","同龄人")
            put("common_interests","同行")
            put("fellow_countryman","老乡")
            put("same_city","同城")
            put("near_bady","附近")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deploy_list)
        skyVIew = findViewById(R.id.skyTextView)
        // The progress dialog is hidden in both onNext and onError, so it closes on success, on a
        // server-side failure and on a network error.
        showProgress("加载中....")
        initData()
        skyVIew.setOnClickListen(this)
    }

    private fun initData(){
        UberApi.instance.create(PlazaService::class.java).getDeployData().execute {
            onNext {
                hideProgress()
                if (it.isOk){
                    Log.i(TAG, "initData: ${it.data?.keys}")

                    if (it.data!=null && !it.data!!.isEmpty()){
                        DeployDatas.clear()
                        DeployKey.clear()
                        DeployDatas.putAll(it.data!!)
                    }

                    // Example: the response {"doctor":[a], "teacher":[], "xyz":[b]} leaves only
                    // doctor and its label in DeployKey. teacher is dropped because its list is
                    // empty, and xyz because it has no entry in defaultloy.
                    DeployDatas.forEach{ (k,v)->
                        if (!v.isEmpty()){
                            defaultloy[k]?.let {
                                DeployKey.put(k,it)
                            }
                        }
                }
                    Log.i(TAG, "initData:${DeployKey.toJson()} ")

                    // With no label to show, SkyTextView gets no texts and no animation, so the
                    // screen stays blank.
                    if (DeployKey.isNotEmpty()){
                        // Label order follows HashMap iteration order, not the order in which
                        // defaultloy was filled.
                        skyVIew.texts(DeployKey.values.toMutableList())
                        skyVIew.startAnimationFloat()
                    }
                }else{
                    // A response that is not ok shows the server's msg instead of any labels.
                    showError("", it.msg)
                }
            }
            onError {
                hideProgress()
                showError("", it.message)
            }

        }

    }

    override fun onClick(text: String) {
        // Reverse lookup: scans every defaultloy entry and compares its label with the tapped text
        // to recover the category key.
        defaultloy.forEach{ (k,v)->
            if (v == text){
                Log.i(TAG, "onClick:${DeployDatas[k]} ")
                DeployDatas[k]?.let {
                    if (!it.isEmpty()){
                        // Starts only for a non-empty list, passing the list as JSON together with
                        // the tapped label.
                        DeployActivityBuilder.builder()
                            .data(it.toJson())
                            .text(text)
                            .start(this)
                    }
                }
            }
        }
    }
}
