package com.renvozo.openad.common.constant;

/** The phone's mobile operator, from the IMSI prefix. */
public enum CarrierType {
    UNKNOWN, CMCC, CUCC, CTCC, OTHER
}
