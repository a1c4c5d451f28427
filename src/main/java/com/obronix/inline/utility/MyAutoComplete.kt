package com.obronix.inline.utility

import android.content.Context
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.util.AttributeSet

/**
 * The AutoCompleteTextView of the login, switch and inspection screens.
 */
class MyAutoComplete(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs)
