package com.sylelix.pool.trace;

import com.sylelix.lang.EnhancedException;

/**
 * A report could not be made from the trace records.
 */
public class ReportException extends EnhancedException {
}
