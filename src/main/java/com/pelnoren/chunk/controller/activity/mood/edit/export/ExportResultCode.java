/*
 * An empty annotation type. With no @Retention it keeps the language's default class-file
 * retention.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

public @interface ExportResultCode {
}
