/*
 * Empty class with no fields, methods or annotations of its own.
 */
package com.solbenor.android;

public final class SolbeNorApplication_ComponentTreeDeps {
}
