package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;

/**
 * Learns the reader's interests from what they engage with: each engagement raises the weight of
 * the news' keywords by its level (1 a read ... 3 a share).
 */
public class Learner {

    public static void engage(Context context, News news, int level) {
        try {
            DBS.getInstance(context);
            for (String keyword : news.getKeywords().split(",")) {
                if (!keyword.isEmpty()) {
                    for (int i = 0; i < level; i++) {
                        DBS.incrementKeywordRatio(keyword, news, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
