/*
 * Exposes the polygon array of a TACZ bedrock cube model part.
 */
package org.mibevia.embeddium.compat.tacz;

import com.tacz.guns.client.model.bedrock.BedrockPolygon;

public interface TaczBedrockCubeAccess {
    BedrockPolygon[] embeddium$getPolygons();
}
