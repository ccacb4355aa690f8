/*
 * Base activity whose binding and view model come from the subclass's type arguments, binding
 * first. Both are ready before initView and then initListener run, and showToast needs
 * GZTipsToast.init to have run.
 */
package com.game.gzbase

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.game.gzutils.kotlin.GZTipsToast
import com.kongzue.dialogx.dialogs.WaitDialog
import java.lang.reflect.ParameterizedType

/**
 * Inflates VB (its static inflate(LayoutInflater)) as the content view and gets VM, both from the
 * subclass's type arguments, then calls initView and initListener.
 */
open class BaseActivityMvvm<VB : ViewBinding, VM : ViewModel> : AppCompatActivity() {
    lateinit var mBinding: VB
    lateinit var mViewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast only holds when the concrete class extends BaseActivityMvvm directly with
        // concrete type arguments; a subclass of such a subclass throws ClassCastException here.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        mBinding = (types[0] as Class<VB>).getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        setContentView(mBinding.root)
        // Scoped to this activity, so the same instance comes back after a configuration change.
        mViewModel = ViewModelProvider(this).get(types[1] as Class<VM>)
        initView(savedInstanceState)
        initListener()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initListener() {}

    fun showLoading() {
        WaitDialog.show("Loading...")
    }

    fun dismissLoading() {
        WaitDialog.dismiss()
    }

    fun showToast(msg: String?) {
        GZTipsToast.showTips(msg)
    }
}
