/*
 * Identity and bank-card verification screen. onCreate binds the inputs, locks them when UserUtils
 * reports the user as verified, then prefills them from the stored user. Submit checks name, ID
 * card, bank name and card number in order, stopping at the first failure, then posts those four
 * values plus the phone field. On an ok reply it copies the submitted bank and ID values into the
 * cached user with iden_pass set to 1, saves it, notifies the bank and auth observables from
 * ProxyFactory, and closes; otherwise it shows the reply's msg or the error message.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.isQualifiedBankCardNumber
import com.uber.baselibrary.util.isQualifiedIDCard
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.MyServiceService

class IdentificationActivity:BaseActivity() {
    private lateinit var mBack:ImageView
    private lateinit var mName:EditText
    private lateinit var mIdentifyCard:EditText
    private lateinit var mBankName:EditText
    private lateinit var mBankCard:EditText
    private lateinit var mPhone:EditText
    private lateinit var mSubmit:TextView
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identify)
        SetStatusBarColor(this,R.color.white)
        mBack=findViewById(R.id.contact_back)
        mName=findViewById(R.id.name)
        mIdentifyCard=findViewById(R.id.identify_card)
        mBankName=findViewById(R.id.bank_name)
        mBankCard=findViewById(R.id.bank_card)
        mPhone=findViewById(R.id.phone)
        mSubmit=findViewById(R.id.submit)

        // Fields are locked before they are filled, so a verified user sees the stored values but
        // cannot edit them, because setText still works on non-focusable fields.
        if (UserUtils.isIdent()) {
            setEditTextEnable(mName,false)
            setEditTextEnable(mIdentifyCard,false)
            setEditTextEnable(mBankName,false)
            setEditTextEnable(mBankCard,false)
            setEditTextEnable(mPhone,false)
            mSubmit.background=getDrawable(R.drawable.btn_ban)
            mSubmit.text = getString(R.string.certified_string)
        }

        mName.setText(UserUtils.getUser()?.name ?: "")
        // A missing user or phone falls back to 0L, so the field then shows "0" rather than
        // staying blank.
        mPhone.setText((UserUtils.getUser()?.phone ?: 0L).toString())
        mIdentifyCard.setText(UserUtils.getUser()?.iden_id_number ?: "")
        mBankName.setText(UserUtils.getUser()?.iden_bank_name)
        mBankCard.setText(UserUtils.getUser()?.iden_bank_number ?: "")



        mBack.setOnClickListener {
            finish()
        }
        mSubmit.setOnClickListener {
            // The fields are already locked for verified users, but this check also stops the
            // request from being sent again.
            if (UserUtils.isIdent()){
                return@setOnClickListener
            }
            val idCard = mIdentifyCard.text.toString()
            // The order of checks decides which single error appears: with an empty name and a bad
            // ID card, only the name error is shown.
            if (mName.text.isEmpty()){
                showError("", "请输入真实姓名")
                return@setOnClickListener
            }
            if (idCard.isEmpty()|| idCard.isQualifiedIDCard().not()){
                showError("", "请输入正确的身份证")
                return@setOnClickListener
            }
            if (mBankName.text.isEmpty()){
                showError("", "请输入银行名字")
                return@setOnClickListener
            }

            if (mBankCard.text.toString().isEmpty()|| mBankCard.text.toString().isQualifiedBankCardNumber().not()){
                showError("", "请输入正确的银行卡号")
                return@setOnClickListener
            }

            showProgress()
            UberApi.getInstance().create(MyServiceService::class.java).submitBankInfo(mName.text.toString(),idCard,
                    mBankName.text.toString(),mBankCard.text.toString(),mPhone.text.toString()).execute {
                        onNext { payload ->
                            hideProgress()
                            val ext = if (payload.isOk) {
                                showSuccess("", "认证成功")
                                // Writes the submitted values into the cached user so later
                                // readers of UserUtils see the verified state without a refetch;
                                // with no cached user nothing is saved, but the observers below
                                // are still notified.
                                UserUtils.getUser()?.let { user ->
                                    user.iden_bank_name    = mBankName.text.toString()
                                    user.iden_bank_number  = mBankCard.text.toString()
                                    user.iden_id_number    = idCard
                                    user.iden_pass         = 1
                                    UserUtils.saveUser(user)
                                }
                                // Notifying after saveUser means listeners that read UserUtils get
                                // the updated user.
                                ProxyFactory.updateBankObservable.notifyObservers()
                                ProxyFactory.userAuthObservable.notifyObservers()
                                finish()
                                WhitData(Unit)
                            } else {
                                OtherWise
                            }
                            when (ext) {
                                is OtherWise -> showError("", payload.msg)
                                is WhitData<*> -> ext.data
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", it.message)
                        }

                    }
        }
    }
    /**
     * With mode false the field cannot take focus, touch or long press, so its text stays visible
     * but cannot be edited or selected. inputType is set to plain text in either mode.
     */
    private fun setEditTextEnable(editText:EditText, mode:Boolean){
        editText.isFocusable = mode
        editText.isFocusableInTouchMode = mode
        editText.isLongClickable = mode
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.isClickable =mode
    }

}
