/*
 * Declares one callback taking a java.util.Observable and an argument object.
 */
package com.pelnoren.chunk.app.common.download.engine;

import java.util.Observable;

/** 观察者 */
public interface Observer {
  void update(Observable o, Object arg);
}
