/*
 * Subclasses OwnRequest.SimpleCallback with no overrides, so it behaves exactly like its parent.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.tools.network.OwnRequest

class ReportSingFinishedCallback : OwnRequest.SimpleCallback()
