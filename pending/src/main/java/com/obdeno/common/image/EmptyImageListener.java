package com.obdeno.common.image;

import com.facebook.b.a.d_2;
import com.facebook.imagepipeline.c.h;
import com.facebook.imagepipeline.c.n;

public class EmptyImageListener implements n {
    @Override
    public void a() {

    }

    @Override
    public void a(d_2 key) {

    }

    @Override
    public void b() {

    }

    @Override
    public void b(d_2 key) {

    }

    @Override
    public void c() {

    }

    @Override
    public void c(d_2 key) {

    }

    @Override
    public void d() {

    }

    @Override
    public void d(d_2 key) {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void g() {

    }

    @Override
    public void a(h<?, ?> cache) {

    }

    @Override
    public void b(h<?, ?> cache) {

    }
}
