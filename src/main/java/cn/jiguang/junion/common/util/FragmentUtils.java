/*
 * Wraps a FragmentManager so a transaction can be begun and used in one chain. Each add or show
 * commits its transaction immediately.
 */
package cn.jiguang.junion.common.util;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * One-step fragment transactions: {@code INSTANCE.with(manager).beginTransaction().add(id, f)}
 * commits as it goes (allowing state loss, like the pages' own transactions).
 */
public final class FragmentUtils {

    public static final FragmentUtils INSTANCE = new FragmentUtils();

    public Transaction with(FragmentManager manager) {
        return new Transaction(manager);
    }

    public static final class Transaction {
        private final FragmentManager manager;
        private FragmentTransaction transaction;

        Transaction(FragmentManager manager) {
            this.manager = manager;
        }

        /**
         * Call this before add or show; until then transaction is null.
         */
        public Transaction beginTransaction() {
            transaction = manager.beginTransaction();
            return this;
        }

        public void add(@IdRes int containerId, Fragment fragment) {
            // Commits right away, so begin a new transaction before each operation.
            transaction.add(containerId, fragment).commitAllowingStateLoss();
        }

        public void show(Fragment fragment) {
            transaction.show(fragment).commitAllowingStateLoss();
        }
    }
}
