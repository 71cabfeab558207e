package com.dratetor.router.model;

/** A channel's answer to a payment; the channels here fill in nothing. */
public class PurchaseInfo {
}
