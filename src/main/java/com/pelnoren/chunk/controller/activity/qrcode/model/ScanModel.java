/*
 * Holds no data or behaviour; the scan presenter never calls it.
 */
package com.pelnoren.chunk.controller.activity.qrcode.model;

import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanContract;

public class ScanModel implements ScanContract.IModel {
}
