package com.dalrarel.colorizememories

import android.content.Context
import android.os.Build

import c.c.a.d
import c.c.a.m.v.c.l_2
import c.c.a.o.a
import c.c.a.q.e_2

class AppGlideModule : a() {
    override fun a(context: Context, builder: d){
        // Only API level 28 also sets the l_2.i option to false; every other level gets just the
        // loading and broken-image drawables.
        if (Build.VERSION.SDK_INT==28){
            val requestOptions: e_2 = (e_2().v(l_2.i, false) as e_2)
                .q(R.drawable.loading_animation)
                .h(R.drawable.ic_broken_image)

            builder.k = c.c.a.e_2(builder, requestOptions)

        }else{
            val requestOptions = e_2().q(R.drawable.loading_animation).h(R.drawable.ic_broken_image)

            builder.k = c.c.a.e_2(builder, requestOptions)

        }
    }
}
