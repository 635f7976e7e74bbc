/*
 * A ViewPager with only the two-argument constructor and no behaviour of its own.
 */
package com.widget.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
