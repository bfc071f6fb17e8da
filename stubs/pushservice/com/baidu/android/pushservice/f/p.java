/*
 * Stand-in for the push SDK's statistics sender (a push service is not rebuilt): it holds the
 * context and the pending flag that q reads, and "sends" by logging the statistics.
 */
package com.baidu.android.pushservice.f;

import android.content.Context;

public class p {

    final Context a_4;

    /** True while statistics wait to be sent. */
    boolean c_3 = false;

    public p(Context context) {
        a_4 = context;
    }

    /** Marks the statistics pending and runs a sender for them. */
    public void a(boolean z) {
        c_3 = true;
        new q(this, z).run();
    }

    static void access$4500(p sender, boolean z) {
        com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Statistics sent" + (z ? " (forced)" : ""));
    }
}
