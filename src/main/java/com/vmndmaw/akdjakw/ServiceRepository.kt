/*
 * Holds an ApiClient and SharedPreferences given at construction and declares nothing else.
 */
package com.vmndmaw.akdjakw

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel

class ServiceRepository(
    private val apiClient: ApiClient,
    private val preferences: SharedPreferences
) : ViewModel()
