package com.normedex.mock.view.vip

enum class VipErrorCode {
    // code_1: the trial is over; code_2: the check failed.
    code_1,
    code_2,
}
