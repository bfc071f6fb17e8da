/*
 * Runnable that, when the check on its owner's a_4 passes, calls the owner's access$4500 with its
 * stored flag and clears c_3; otherwise it only logs "Network is not reachable!".
 */
package com.baidu.android.pushservice.f;

class q implements Runnable {

    final p b;

    final boolean a_4;

    q(p p1, boolean z) {
        b = p1;
        a_4 = z;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(b.a_4)) {
            com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");

        } else {
            p.access$4500(b, a_4);
            b.c_3 = false;
        }
    }

}
