/*
 * Empty model; the viewer's state is held by the presenter.
 */
package com.pelnoren.chunk.controller.activity.image.simple;

final class SimpleImageLookUpModel implements SimpleImageLookUpContract.IModel {
}
