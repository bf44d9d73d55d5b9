/*
 * Declares an empty final class in this package, with no fields, constructors or methods.
 */
package com.obreren.ai.app.ui.main;

public final class FilesRootFragment$$ExternalSyntheticBackport0 {
}
