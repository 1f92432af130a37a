package com.telvano.contactcard.ui.qrcode;

/**
 * 扫一扫 of the card holder and of the Discover tab: the same scanner, where a scanned card goes
 * into the card holder and a code can also be read from a picture in the album.
 */
public class CaptureSettingActivity extends CaptureActivity {

	@Override
	protected boolean isAlbumShown() {
		return true;
	}

	@Override
	protected boolean isCardHolderScan() {
		return true;
	}
}
