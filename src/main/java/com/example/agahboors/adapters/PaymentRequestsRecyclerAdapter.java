/*
 * Declares a class with no fields, methods or supertype other than Object.
 */
package com.example.agahboors.adapters;

public class PaymentRequestsRecyclerAdapter {
}
