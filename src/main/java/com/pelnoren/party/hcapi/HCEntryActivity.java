/*
 * Declares the entry activity HcAgent requires at '<package>.hcapi.HCEntryActivity', with all
 * behaviour inherited.
 */
package com.pelnoren.party.hcapi;

import com.dravoza.pelnoren.HCEntryBaseActivity;

public class  HCEntryActivity extends HCEntryBaseActivity {

}
