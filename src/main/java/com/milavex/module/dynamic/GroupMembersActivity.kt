/*
 * Displays the group-members screen by inflating its layout; no other setup happens here.
 */
package com.milavex.module.dynamic

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.milavex.R

class GroupMembersActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members)
    }
}
