/*
 * ViewModel given a ServiceRepository and SharedPreferences at construction; it declares no
 * members.
 */
package com.vmndmaw.akdjakw

import android.content.SharedPreferences
import com.common.mvvm.viewmodel.LaunchViewModel

class CityManageViewModel(
    private val repository: ServiceRepository,
    private val preferences: SharedPreferences
) : LaunchViewModel()
