/*
 * Profile-update callback: any nonzero result stores the location back as the owner's pending
 * location, so a later login can send it again.
 */
package com.velbetro.sayhi;

import callback.UpdateCallback;

final class PendingLocationCallback implements UpdateCallback {
    final String location;
    final AccountSession owner;
    PendingLocationCallback(AccountSession owner, String location){
        this.owner = owner;
        this.location = location;
    }

    @Override
    public final void onUpdate(int eau, Object object) {
        if(eau!=0 ){
            AccountSession.setPendingLocation(owner, location);
        }

    }
}
