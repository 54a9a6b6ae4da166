/*
 * Single callback reporting selectedRemove with a media type and codeSelfie.
 */
package com.pridalor.nm.view.medias.listener;

public interface CustomMediaActivesAdapterListener {
    void selectedRemove(String media_type, String codeSelfie);
}
