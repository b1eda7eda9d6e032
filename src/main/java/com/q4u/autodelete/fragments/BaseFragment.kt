/*
 * Base fragment that hands permission results for request code 101 to one stored callback, and
 * keeps a view cache that is emptied each time the fragment's view is destroyed.
 */
package com.q4u.autodelete.fragments

import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

  private val permissionRequestCode: Int = 101
  private var permissionPending: Boolean = false
  private var permissionCallback: ((Boolean) -> Unit)? = null
  val viewCache = mutableMapOf<Int, View>()

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The pending flag is cleared for every request code, not only 101.
    permissionPending = false
    // An empty result array, as for a cancelled request, skips the callback; only the first
    // permission's result decides the granted flag.
    if (requestCode == permissionRequestCode && grantResults.isNotEmpty()) {
      val isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED

      permissionCallback?.invoke(isGranted)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  open fun clearViewCache() {
    viewCache.clear()
  }

  interface PromptPositiveButtonClick
}
