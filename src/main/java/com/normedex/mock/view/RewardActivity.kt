package com.normedex.mock.view

import com.normedex.mock.app.BaseActivity

// Shows only its title, from the manifest.
class RewardActivity : BaseActivity()
