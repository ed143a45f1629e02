/*
 * Declares an empty final class with no fields or methods.
 */
package com.lantarel.reloadcost;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
