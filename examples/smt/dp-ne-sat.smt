(benchmark dp_ne_sat
  :source { input of dp.Yices: a differs from b and f(a) from f(b), which some interpretation satisfies }
  :status sat
  :logic QF_UF
  :extrafuns ((a U) (b U) (f U U))
  :formula (and (not (= a b)) (not (= (f a) (f b))))
)
