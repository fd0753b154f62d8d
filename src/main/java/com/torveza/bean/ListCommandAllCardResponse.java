package com.torveza.bean;

import java.util.List;

public class ListCommandAllCardResponse extends BaseResponse {

    /** Card numbers, 8 hex digits. */
    public List<String> data;
}
