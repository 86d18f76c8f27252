/*
 * Keeps an opaque pointer value as a long; getCPtr returns it, or 0 when the wrapper is null.
 */
package com.chilkatsoft;

public class SWIGTYPE_p_CkTask {
  private long swigCPtr;

  protected SWIGTYPE_p_CkTask(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_CkTask() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_CkTask obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
