package androidx.fragment.app

/** What a `when` over all constants throws when no branch matches. */
typealias o_2 = kotlin.NoWhenBranchMatchedException
