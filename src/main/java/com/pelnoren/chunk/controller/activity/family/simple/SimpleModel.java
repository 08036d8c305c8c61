/*
 * Model for the simple MVP screen; adds nothing to SimpleContract.IModel.
 */
package com.pelnoren.chunk.controller.activity.family.simple;

public class SimpleModel implements SimpleContract.IModel {
}
