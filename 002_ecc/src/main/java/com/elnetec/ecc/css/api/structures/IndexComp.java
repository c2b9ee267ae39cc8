package com.elnetec.ecc.css.api.structures;

/**
 * Parsed index component attributes of a VSAM cluster (element indexcomp). It carries the same
 * elements and getters as the data component.
 */
public class IndexComp extends DataComp
{
}
