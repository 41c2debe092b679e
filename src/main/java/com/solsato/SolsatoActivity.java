package com.solsato;

import org.appcelerator.titanium.TiRootActivity;

/**
 * This activity is the root activity container for the
 * application. This is part of the SolsatoApplication.
 */
public final class SolsatoActivity extends TiRootActivity
{
}
