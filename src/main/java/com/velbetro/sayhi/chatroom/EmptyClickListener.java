package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

//işlemde vazgeç tuşu eventi burada ele alınıyor
final class EmptyClickListener implements DialogInterface.OnClickListener {

	/**
	 * Does nothing. It only fills the cancel button's listener slot.
	 */
	public EmptyClickListener() {}

	//işlem seçildiğinde bu metod çalışıyor
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
