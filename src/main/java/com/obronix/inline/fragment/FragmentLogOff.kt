/*
 * An empty fragment type that adds no members to SciFragment.
 */
package com.obronix.inline.fragment

class FragmentLogOff : SciFragment()
