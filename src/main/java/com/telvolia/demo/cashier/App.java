/*
 * Application object that keeps the product catalogue in memory for the whole app. On creation it
 * publishes itself through the static instance and initialises the printer helper. It then reads a
 * JSON array from the assets into the shared product list. Callers reach that list through
 * getInstance and look products up by their EPC string with a linear scan. The list object is
 * created once and refilled in place, so every holder of the reference sees the loaded products.
 */
package com.telvolia.demo.cashier;

import android.app.Application;
import android.util.Log;

import com.telvolia.demo.cashier.model.Product;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allavio.esc.PrinterHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    private static final String TAG = "App--Start";

    /**
     * Null until onCreate runs, so getInstance can only be relied on after the application has
     * been created.
     */
    private static App instance;
    /**
     * Returned by getProductList without copying, so callers share this exact list and any change
     * they make to it.
     */
    private final List<Product> productList = new ArrayList<>();
    public static App getInstance() {
        return instance;
    }

    public List<Product> getProductList() {
        return productList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrinterHelper.init(this);
        
        // Runs synchronously during startup, so the catalogue is in place before any activity or
        // fragment is created.
        initProductList();
    }

    /**
     * 初始化产品列表，从 assets/initial.json 中读取数据
     */
    private void initProductList() {
        List<Product> initialProducts = getProducts();
        // An empty or failed read leaves the list as it was, which is empty at startup, rather
        // than clearing it.
        if (initialProducts != null && !initialProducts.isEmpty()) {
            productList.clear();
            productList.addAll(initialProducts);
            Log.d(TAG, "Loaded " + productList.size() + " products");
        }
    }

    /**
     * 从 assets/initial.json 文件中获取产品列表
     * 
     * @return 产品列表，如果读取失败返回空列表
     */
    private List<Product> getProducts() {
        Gson gson = new Gson();
        try (InputStream inputStream = getAssets().open("initial.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            // readLine drops the line breaks, which is harmless because JSON treats them as
            // whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            // 使用 TypeToken 来解析 List<Product>
            Type listType = new TypeToken<List<Product>>() {}.getType();
            List<Product> products = gson.fromJson(jsonBuilder.toString(), listType);
            // Gson yields null for empty input, so an empty asset falls through to the empty list
            // below.
            if (products != null) {
                Log.d(TAG, "Successfully loaded " + products.size() + " products");
                return products;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load products from JSON", e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据 EPC 查询产品
     * @param epc 产品 EPC
     * @return 匹配的产品，如果未找到返回 null
     */
    public Product findProductByEpc(String epc) {
        if (epc == null || epc.isEmpty()) {
            Log.w(TAG, "findProductByEpc: EPC is null or empty");
            return null;
        }
        if (productList == null || productList.isEmpty()) {
            Log.w(TAG, "findProductByEpc: Product list is empty");
            return null;
        }
        // Exact, case-sensitive match, and the first hit wins, so duplicate EPCs resolve to the
        // earliest entry in the JSON order.
        for (Product product : productList) {
            if (epc.equals(product.getEpc())) {
                Log.d(TAG, "Found product: " + product.getName() + " for EPC: " + epc);
                return product;
            }
        }
        Log.w(TAG, "Product not found for EPC: " + epc);
        return null;
    }
}
