/*
 * Tells whether a TACZ functional renderer is an attachment, left-hand, right-hand or muzzle-flash
 * renderer. Any other renderer, including null, gives false.
 */
package org.mibevia.embeddium.compat.tacz;

import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.functional.AttachmentRender;
import com.tacz.guns.client.model.functional.LeftHandRender;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.model.functional.RightHandRender;

public final class TaczFunctionalRendererCache {
    private TaczFunctionalRendererCache() {
    }

    public static boolean isCacheable(IFunctionalRenderer renderer) {
        return renderer instanceof AttachmentRender || renderer instanceof LeftHandRender
                || renderer instanceof RightHandRender || renderer instanceof MuzzleFlashRender;
    }
}
