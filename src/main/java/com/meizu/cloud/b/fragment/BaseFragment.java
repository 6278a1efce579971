package com.meizu.cloud.b.fragment;

import com.a.a.b.a.d_2;

/**
 * Declares no members of its own; all behaviour comes from the superclass.
 */
public class BaseFragment extends d_2 {

}
