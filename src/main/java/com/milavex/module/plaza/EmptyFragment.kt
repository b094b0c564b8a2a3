package com.milavex.module.plaza

import androidx.fragment.app.Fragment

/**
 * Blank page for EmptyAdapter: the pager it fills only drives a tab indicator, so the page itself
 * shows nothing.
 */
class EmptyFragment : Fragment()
