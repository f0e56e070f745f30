/*
 * Common parent of the page view models; it adds nothing to ViewModel.
 */
package com.cyvotro.tools.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
