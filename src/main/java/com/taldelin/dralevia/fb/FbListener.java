package com.taldelin.dralevia.fb;

import com.taldelin.dralevia.social.ShareListener;

/**
 * Follows a post to Facebook.
 */
public interface FbListener extends ShareListener {
}
