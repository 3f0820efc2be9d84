package com.taldelin.dralevia.googleplus;

import com.taldelin.dralevia.social.ShareListener;

/**
 * Follows a share to Google+.
 */
public interface GooglePlusListener extends ShareListener {
}
