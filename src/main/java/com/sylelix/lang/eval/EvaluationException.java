/*
 * Reports a failed evaluation, and each of its three constructors passes message and cause
 * directly to EnhancedException.
 */
package com.sylelix.lang.eval;

import com.sylelix.lang.EnhancedException;

/**
 * 求值失败时抛出的异常。
 *
 */
public class EvaluationException extends EnhancedException {

  public EvaluationException(String message, Throwable cause) {
    super(message, cause);
  }

  public EvaluationException(String message) {
    super(message);
  }

  public EvaluationException(Throwable cause) {
    super(cause);
  }
}
