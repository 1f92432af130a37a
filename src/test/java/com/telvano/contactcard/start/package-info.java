/**
 * The start-up jobs (issue 8). They run with Robolectric's native graphics: the splash of a next
 * start shows the downloaded start page (cache.jpg) through ImageView.setImageURI, which the legacy
 * graphics shadows can't decode on SDK 35.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.telvano.contactcard.start;

import org.robolectric.annotation.GraphicsMode;
