/*
 * Shared AppCompatActivity parent for the screens; its onCreate only forwards to the superclass.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity
 */
public class BaseClass_Activity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
}
