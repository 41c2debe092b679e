package com.solsato;

import org.appcelerator.titanium.TiStylesheet;

/**
 * Stylesheet installed by SolsatoApplication.onCreate before postOnCreate; it adds nothing to
 * TiStylesheet.
 */
public final class ApplicationStylesheet extends TiStylesheet
{
}
