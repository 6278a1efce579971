/*
 * Empty support Fragment subclass serving as a common base for fragments.
 */
package com.meizu.cloud.base.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
