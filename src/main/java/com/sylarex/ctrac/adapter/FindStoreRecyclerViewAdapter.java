package com.sylarex.ctrac.adapter;

/**
 * Only its name is used, as the log tag of SaleItemRecyclerViewAdapter and
 * SalePriceRecyclerViewAdapter. The find-store list itself uses StoresRecyclerViewAdapter.
 */
public class FindStoreRecyclerViewAdapter {
}
