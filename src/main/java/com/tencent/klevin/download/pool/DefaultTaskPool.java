/*
 * Empty TaskPool implementation that adds no members.
 */
package com.tencent.klevin.download.pool;

public class DefaultTaskPool implements TaskPool {
}
