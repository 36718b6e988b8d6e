package com.sydarel.tools
