/*
 * Captures every login argument in final fields when it is built, then on run passes them
 * unchanged to AccountSession.performLogin with 0L in the birthday slot, so the login runs on
 * whichever thread executes the task.
 */
package com.velbetro.sayhi;

import app.chatutil.ResultCallback;

/**
 * Runs AccountSession.performLogin on the executor with the arguments of connect. No birthday is
 * known at this point, so 0 is sent (the request then leaves "bir" out).
 */
final class LoginTask implements Runnable {
    final AccountSession self;
    final String token, secret, model, email, loc, country, os, brand, carrier, imei, showAds;
    final int provider, versionCode;
    final boolean getPush, sayHiUser;
    final ResultCallback callback;

    LoginTask(AccountSession self, String token, String secret, int provider, String model, boolean getPush,
              String email, String loc, String country, int versionCode, String os, String brand,
              String carrier, String imei, String showAds, ResultCallback callback, boolean sayHiUser) {
        this.self = self;
        this.token = token;
        this.secret = secret;
        this.provider = provider;
        this.model = model;
        this.getPush = getPush;
        this.email = email;
        this.loc = loc;
        this.country = country;
        this.versionCode = versionCode;
        this.os = os;
        this.brand = brand;
        this.carrier = carrier;
        this.imei = imei;
        this.showAds = showAds;
        this.callback = callback;
        this.sayHiUser = sayHiUser;
    }

    @Override
    public void run() {
        // The argument order must match performLogin's parameter list, with 0L between showAds and
        // callback; many neighbours are Strings, so two swapped string arguments would still
        // compile and send wrong values.
        AccountSession.performLogin(self, token, secret, provider, model, getPush, email, loc, country,
                versionCode, os, brand, carrier, imei, showAds, 0L, callback, sayHiUser);
    }
}
